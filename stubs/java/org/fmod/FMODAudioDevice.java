// Stand-in for FMOD's audio device, a device that can't be had here: it only tells whether it runs.
package org.fmod;

public class FMODAudioDevice
{
    public static boolean running;

    public void start()
    {
        running = true;
    }

    public void stop()
    {
        running = false;
    }
}
