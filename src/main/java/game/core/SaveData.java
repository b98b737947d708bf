/*
 * Keeps the player's best combo, per-level best rounds and seconds, the music setting and the
 * furthest level reached, all in static fields. The static initializer loads them from the
 * "RockyConfig" store the first time the class is used. Each setter that changes a value writes
 * the whole record back through save. load and save read and write the fields in exactly the same
 * order, so a field added to one must be added to the other at the same position.
 */
package game.core;

import core.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveData
{
	private static int bestCombo = 0;

	/**
	 * One entry for each of the four levels; recordBest, load and save all index these two arrays
	 * in parallel.
	 */
	private static int[] bestRounds = new int[4];
	private static int[] bestSeconds = new int[4];
	private static int bestLevel = -1;

	private static boolean musicOn = false;
	private static boolean flag = false;

	private static int currentLevel = 0;

	static
	{
		load();
	}

	private SaveData()
		{
		}

	/**
	 * Fewer rounds always wins, and seconds only break a tie. For example, a stored 5 rounds and
	 * 90 seconds is replaced by 5 and 80 but kept against 6 and 10.
	 */
	public static final void recordBest( final int level, final int rounds, final int seconds )
	{
		// A stored 0 rounds and 0 seconds means no record yet, so any result replaces it. The level
		// must be 0 to 3.
		if( rounds < bestRounds[ level ] ||
				( rounds == bestRounds[ level ] && seconds < bestSeconds[ level ] ) ||
				( bestRounds[ level ] == 0 && bestSeconds[ level ] == 0 ) )
		{
			bestRounds[ level ] = rounds;
			bestSeconds[ level ] = seconds;
		}

		// Finishing a level unlocks the next one.
		updateCurrentLevel( level + 1 );

		save();
	}

	public static final int getBestCombo()
		{
			return bestCombo;
		}

	public static final void updateBestCombo( final int combo )
	{
		if( combo > bestCombo )
		{
			bestCombo = combo;
			save();
		}
	}

	public static final int getBestSeconds( final int level )
		{
			return bestSeconds[ level ];
		}

	public static final int getBestRounds( final int level )
		{
			return bestRounds[ level ];
		}

	public static final void setMusicOn( final boolean on )
	{
		musicOn = on;
		save();
	}

	public static final boolean isMusicOn()
		{
			return musicOn;
		}

	public static final void updateCurrentLevel( final int level )
	{
		// Only ever raises the value: with 2 stored, a call with 1 leaves it at 2.
		if( currentLevel < level )
		{
			currentLevel = level;
		}

		save();
	}

	public static final int getCurrentLevel()
		{
			return currentLevel;
		}

	public static final String describeLevel()
		{
			// -1 shows "Beginner"; otherwise the number is shown 1-based, so 0 becomes "Level 1".
			return currentLevel == -1 ? "Beginner" : "Level " + String.valueOf( currentLevel + 1 );
		}

	private static void load()
	{
		try
		{
			final InputStream input = GameUtil.readStore( "RockyConfig" );

			// With no stored record, the defaults from the field initializers stay in place.
			if( input != null )
			{
				final DataInputStream in = new DataInputStream( input );

				bestCombo = in.readInt();

				for( int i = 0; i < bestRounds.length; ++i )
				{
					bestRounds[ i ] = in.readInt();
					bestSeconds[ i ] = in.readInt();
				}

				musicOn = in.readBoolean();
				flag = in.readBoolean();
				currentLevel = in.readInt();
			}
		}
		catch( final IOException ex )
		{
			GameUtil.logError( ex );
		}
	}

	private static void save()
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream( bytes );

		try
		{
			out.writeInt( bestCombo );

			for( int i = 0; i < bestRounds.length; ++i )
			{
				out.writeInt( bestRounds[ i ] );
				out.writeInt( bestSeconds[ i ] );
			}

			out.writeBoolean( musicOn );
			out.writeBoolean( flag );
			out.writeInt( currentLevel );

			// The record is built in memory first, so nothing reaches the store if any write
			// fails.
			GameUtil.writeStore( "RockyConfig", bytes.toByteArray(), true );
		}
		catch( final IOException ex )
		{
			GameUtil.logError( ex );
		}
		finally
		{
			try
			{
				out.close();
				bytes.close();
			}
			catch( final IOException ex )
			{
				GameUtil.logError( ex );
			}
		}
	}
}
