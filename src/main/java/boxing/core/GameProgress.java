/*
 * Keeps game progress in static fields that the whole app shares: an overall score, a best score
 * and best time for each of four levels, sound and vibration flags, and the highest unlocked
 * level. The static initializer loads these fields from the stored record before any method runs.
 * Every change writes the whole set back through save, so load and save must keep the same field
 * order.
 */
package boxing.core;

import app.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks the player's scores and game progress, persisting to the RockyConfig record store.
 */
public final class GameProgress {

  private static int score = 0;
  /**
   * Indexed by level 0 to 3; passing any other level to recordResult, getBestTime or getBestScore
   * throws ArrayIndexOutOfBoundsException.
   */
  private static int bestScores[] = new int[4];
  private static int bestTimes[] = new int[4];
  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;
  private static int unlockedLevel = 0;

  static {
    load();
  }

  private GameProgress() {
  }

  /**
   * Records the result of a level attempt and saves to the record store.
   */
  public static final void recordResult(int level, int score, int time) {
    // A result replaces the stored one when its score is lower, when the scores tie and the time
    // is lower, or when both stored values are still zero; e.g. stored 120/45 and new 120/40 gives
    // 120/40.
    if (score < bestScores[level] ||
        (score == bestScores[level] && time < bestTimes[level]) ||
        (bestScores[level] == 0 && bestTimes[level] == 0)) {

      bestScores[level] = score;
      bestTimes[level] = time;
    }

    // recording a level result unlocks the next one
    unlockLevel(level + 1);

    save();
  }

  /**
   * Returns the highest score recorded.
   */
  public static final int getScore() {
    return score;
  }

  public static final void updateScore(int newScore) {
    // Only a higher score is kept and saved; equal or lower scores are dropped without a write.
    if (newScore > score) {
      score = newScore;
      save();
    }
  }

  public static final int getBestTime(int level) {
    return bestTimes[level];
  }

  public static final int getBestScore(int level) {
    return bestScores[level];
  }

  public static final void setSoundEnabled(boolean sound) {
    soundEnabled = sound;
    save();
  }

  public static final boolean isSoundEnabled() {
    return soundEnabled;
  }

  private static void unlockLevel(int level) {
    // unlocking is cumulative
    if (unlockedLevel < level) {
      unlockedLevel = level;
    }

    save();
  }

  public static final int getUnlockedLevel() {
    return unlockedLevel;
  }

  public static final String getLevelName() {
    String levelName = "Beginner";

    if (unlockedLevel != -1) {
      // With unlockedLevel 2 this gives "Level3".
      levelName = new StringBuffer().append("Level")
              .append(String.valueOf(unlockedLevel + 1))
              .toString();
    }

    return levelName;
  }

  private static void load() {
    InputStream bytes = null;

    try {
      if ((bytes = AppUtil.loadRecord("RockyConfig")) != null) {
        DataInputStream dataIn = new DataInputStream(bytes);

        // Record layout: the score as an int, then four int pairs of best score and time, then two
        // booleans, then the unlocked level as an int, 42 bytes in all.
        score = dataIn.readInt();

        for (int i = 0; i < bestScores.length; i++) {
          bestScores[i] = dataIn.readInt();
          bestTimes[i] = dataIn.readInt();
        }

        soundEnabled = dataIn.readBoolean();
        vibrationEnabled = dataIn.readBoolean();
        unlockedLevel = dataIn.readInt();
      }
    }
    catch (IOException ioe) {
      // A short record ends in EOFException, which is caught here, so fields read before it keep
      // their loaded values and the rest keep their defaults.
      AppUtil.logError(ioe);
    }
  }

  private static void save() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(bytes);

    try {
      dataOut.writeInt(score);

      for (int i = 0; i < bestScores.length; i++) {
        dataOut.writeInt(bestScores[i]);
        dataOut.writeInt(bestTimes[i]);
      }

      dataOut.writeBoolean(soundEnabled);
      dataOut.writeBoolean(vibrationEnabled);
      dataOut.writeInt(unlockedLevel);

      // Reached only if every write above succeeded.
      AppUtil.saveRecord("RockyConfig", bytes.toByteArray(), true);
    }
    catch (IOException ioe) {
      AppUtil.logError(ioe);
    }
    finally {
      try {
        dataOut.close();

        bytes.close();
      }
      catch (IOException ioe) {
        AppUtil.logError(ioe);
      }
    }
  }
}
