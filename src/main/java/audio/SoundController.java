/*
 * Lets callers play effects or music by id, and stop playback.
 */
package audio;

public interface SoundController
{
	public void playSound(String id, String action);
	public void playMusic(String id, String action);
	public void stopSound();
}
