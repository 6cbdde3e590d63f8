package de.galnono.guice.interfaces;

public interface IGameLoop {

    /**
     * The runnable is called once every period while the loop runs.
     */
    void start(Runnable tick);

    void stop();

    boolean isRunning();

}
