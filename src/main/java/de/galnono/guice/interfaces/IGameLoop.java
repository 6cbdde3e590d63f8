package de.galnono.guice.interfaces;

public interface IGameLoop {

    /**
     * The runnable is called when the loop decides the game should end.
     */
    void start(Runnable stopGameEvent);

    void stop();

    boolean isRunning();

}
