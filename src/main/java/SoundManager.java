/*
 * Plays up to 20 sounds read from resource records as Java ME media Players on two channels.
 * loadSounds() must succeed first, and until it does every play request is ignored. Sounds 0 to 4
 * use channel 0 and need soundEnabled; all others use channel 1 and need musicEnabled.
 * channelSounds records which sound owns each channel, so that a new request can decide whether to
 * replace it.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager implements Constants
{		
    public static boolean initialized, soundEnabled, musicEnabled;

    private static Player[] players;
    private static byte[][] soundData;
    /**
     * These hold per-sound loop counts and priorities, plus per-channel sound ids, where -1 means
     * the channel is empty.
     */
    private static int[] loopCounts, priorities, channelSounds = new int[2], playingSounds = new int[2],
                                         loops = { 2, 2, 2, 4, 2, 2, 3, 3, 3, 3,
                                                               3, 3, 3, 3, 3, 3, 3, 3, 3,
                                                               3, 3, 3, 3, 3, 3};

                                        


    private static int currentChannel = -1, fadeFrames, fadeCounter, fadeStart, fadeSound;

    private static boolean fading;

    private static Player createPlayer(byte sound[])
    {
        try
        {
            String type = "audio/midi";
            // The header picks the MIME type: RIFF means WAV, #!AMR means AMR, and anything else
            // is treated as MIDI. Any failure inside, including an array too short for the checks,
            // returns null.
            if(sound[0] == 'R' && sound[1] == 'I' && sound[2] == 'F' && sound[3] == 'F')
			{
                type = "audio/x-wav";
			}
			else
			if(sound[0] == '#' && sound[1] == '!' && sound[2] == 'A' && sound[3] == 'M' && sound[4] == 'R')
			{
                type = "audio/amr";
			}
			Player tempiplayer;
            (tempiplayer = Manager.createPlayer(new ByteArrayInputStream(sound), type)).realize();
            return tempiplayer;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadSounds()
    {
		if (!initialized)
		{
	        if (!initialized)
	        {
	            players = new Player[20];
	            soundData = new byte[20][];
	        }

            GameCanvas.loadResource("/2");
	
	        try
	        {
	            for (int i = 0; i < 20; i++)
	            {
	                // Slots that already hold a player are kept, and an empty record leaves its
	                // player null, which the stop and playing checks skip.
	                if (players[i] == null)
	                {
	                    soundData[i] = GameCanvas.readRecord(i);
	                    if (soundData[i].length > 0)
	                        players[i] = createPlayer(soundData[i]);
	                }
	            }
	
	            for (int i = 0; i < 2; i++)
	                channelSounds[i] = -1;
	
	            initialized = true;
	        }
	        catch (Exception e)
	        {
	            // A read failure leaves initialized false, but the stream is still closed and the
	            // loop settings are still built below.
	            initialized = false;
	        }
	        GameCanvas.closeStream();
	        initLoopCounts();
		}
    }

    /* this method sets how many times they looop and their priorities, the loop count corresponds to the sound number */
    private static void initLoopCounts()
    {
        loopCounts = new int[20];
        priorities = new int[20];

        for (int i = 0; i < 20; i++)
        {
            loopCounts[i] = 1;
            priorities[i] = 2;
        }

        // Sounds 0 to 4 get -1, which a Player treats as looping forever, and priority 0; the rest
        // play once at priority 2.
        for (int i = 0; i < 5; i++)
        {
            loopCounts[i] = -1;
            priorities[i] = 0;
        }
    }

    public static void updatePlaying()
    {
        for (int i = 0; i < 2; i++)
        {
            // Each channel's sound goes into playingSounds only if its player is in the started
            // state, and then every channel is stopped.
            playingSounds[i] = -1;
            if (isPlaying(channelSounds[i]))
                playingSounds[i] = channelSounds[i];
        }
        stopAll();
    }

    private static void stopSound(int id)
    {
        if (id > -1 && players[id] != null)
        {
            try
            {
                // 400 and 300 are the started and prefetched Player states, so a running player is
                // stopped first and then its prefetched resources are released.
                if (players[id].getState() == 400)
                    players[id].stop();
                if (players[id].getState() == 300)
                    players[id].deallocate();
            } 
            catch (Exception e)
            {
                GameScreen2.assertFailed(false, "Stop sound exception");
                e.printStackTrace();
                
                // On failure the player is closed, and a closed player cannot be started again.
                if (players[id] != null)
                    players[id].close();
                
                return;
            }
        }
    }

    private static void stopChannel(int channel)
    {
        stopSound(channelSounds[channel]);
        channelSounds[channel] = -1;
    }

    public static void stopAll()
    {
		if (!initialized)
			return;
        for (int i = 0; i < 2; i++)
            stopChannel(i);
    }

    private static boolean isPlaying(int sound)
    {
        if (sound > -1 && players[sound] != null)
        {
            try
            {
                if (players[sound].getState() == 400)
                    return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void play(int sound)
    {
        playSound(sound, false);
    }

    private static void playSound(int sound, boolean restart)
    {
        if (sound < 0 || !initialized)
            return;

        if ((sound <= 4) && !soundEnabled)
            return;
        else if (sound > 4 && !musicEnabled)
            return;

        // sounds 0-4 go to channel 0, all others to channel 1
        int channel = 1;
        if (sound <= 4)
            channel = 0;

        currentChannel = channel;
        if (channel > 1)
            currentChannel = -1;

        int channelSound = channelSounds[currentChannel];

        // A channel 0 sound that is already running is left alone rather than restarted from the
        // beginning.
        if (channel == 0 && channelSound == sound)
        {
            try
            {
                if (players[channelSound].getState() == 400)
                    return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        boolean playHighPriority = false;

        // playHighPriority is set when the current sound's priority number is greater than the new
        // sound's.
        if (channelSound >= 0 && priorities[channelSound]
            > priorities[sound])
            playHighPriority = true;

        // Without a forced restart, the new sound plays only if the channel is empty, is outranked
        // as above, or holds a player that is not running; otherwise the request is dropped. For
        // example, with sound 6 still running on channel 1, play(7) does nothing while playLoop(7)
        // replaces it.
        if (channelSound < 0)
            restart = true;
        else if (playHighPriority)
            restart = true;
        else
        {
            try
            {
                if (!(players[channelSound] != null && players[channelSound].getState() == 400))
                    restart = true;
            }
            catch (Exception e)
            {
                restart = true;
            }
        }

        if (channelSound >= 0 && restart && channelSound != sound)
        {
            stopSound(channelSound);
        }

        try {
            if (restart) {
                if (channelSound != sound) {
                    channelSounds[currentChannel] = sound;
                    try {
                        // 100 and 200 are the unrealized and realized states, and the player is
                        // moved toward playable before its loop count is applied.
                        if (players[sound].getState() == 100)
                            players[sound].realize();
                    } catch (Exception e) {
                        players[sound].realize();
                    }
                    try {
                        if (players[sound].getState() == 200)
                            players[sound].realize();
                    } catch (Exception e) {
                        players[sound].prefetch();
                    }
                    players[sound].setLoopCount(loopCounts[sound]);
                }
                players[sound].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 public static void playLoop(int sound, int loopCount, int musicId)
 {
        // Always forces a restart, so the sound replaces whatever the channel holds.
        playSound(sound , true);
 }

    public static void updateFade()
    {
        if (fading)
        {
            // Each call counts one step: channel 1 stops once fadeFrames steps have passed, and
            // from fadeStart until then fadeSound is requested again without forcing a restart.
            if (++fadeCounter >= fadeFrames)
            {
                stopChannel(1);
                fading = false;
            }
            else if (fadeStart <= fadeCounter)
                playSound(fadeSound, false);
        }
    }
}
