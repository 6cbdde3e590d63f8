/*
 * Builds the plugin's built-in game actions through Guice assisted injection. Each method takes
 * that action's own config type, nested in the action class, and passes it to the new action. The
 * injector supplies the rest of the action's constructor. Supporting another action here means
 * adding its nested config type and a matching method.
 */
package de.galnono.guice.factories;

import com.google.inject.assistedinject.Assisted;

import de.galnono.actions.ChatMessageBroadcaster;
import de.galnono.actions.DayTime;
import de.galnono.actions.EnhancedMeleeDamage;
import de.galnono.actions.GracePeriod;
import de.galnono.actions.NoSprinting;
import de.galnono.actions.PotionEffectAction;
import de.galnono.actions.RandomTeleport;

public interface ModuleActionsFactory {

    GracePeriod createGracePeriod(@Assisted GracePeriod.GracePeriodConfig config);

    EnhancedMeleeDamage createEnhancedMeleeDamage(@Assisted EnhancedMeleeDamage.EnhancedMeleeDamageConfig config);

    NoSprinting createNoSprinting(@Assisted NoSprinting.NoSprintingConfig config);

    /**
     * Builds a PotionEffectAction whose effect comes from the passed config.
     */
    PotionEffectAction createPotionEffect(@Assisted PotionEffectAction.PotionEffectConfig config);

    DayTime createDayTime(@Assisted DayTime.DayTimeConfiguration config);

    RandomTeleport createRandomTeleport(@Assisted RandomTeleport.TeleportConfiguration config);

    ChatMessageBroadcaster createChatMessageBroadcaster(@Assisted ChatMessageBroadcaster.ChatMessageBroadcasterConfiguration config);

}
