/*
 * Generates and runs a double round-robin league. The constructor fills table with 2*(teamCount-1)
 * rounds of teamCount/2 fixtures; the second half repeats the first with home and away swapped.
 * Team numbers are relabelled through a random permutation stored in column 0 of standings. Each
 * round, scores are written into the current fixtures by assignScores and setResult, then
 * playRound folds them into standings, re-sorts them and advances round. save and load stream the
 * same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class RoundRobinSchedule
{
	/**
	 * Indexes the first dimension of table.
	 */
	public int round;								/* The current round being played. */
	public int teamCount;							/* The number of teams in the league */
	public int seedValue;
	public int slotCount;							/* The number of used slots. */
    public byte[] slots = new byte[30];				/* The current slots */
    public boolean finished, ranked;
    public boolean firstTurn;						/* The user's team is first (at home) in this round. */

    public short[][] standings;						/* Team#, Points, Wins, Losses, Draws, For, Against */
	public byte[][][] table; 			 			/* Matches, Team#1, Team#2, Score#1, Score#2 */
	public byte mode;

    public RoundRobinSchedule(int teams, boolean ranked) {
            teamCount = teams;		    			
            this.ranked = ranked;
    		standings = new short[teamCount][7];	

    		for (byte i=0; i<teamCount; i++)
    		{
    			standings[i][0] = i;		
    			for (byte j=1; j<5; j++)
    			{
    				standings[i][j] = 0;			
    			}
    		}

    		// Randomise
    		for (int i=0; i<teamCount*teamCount; i++)
    		{
    			// Swaps the ids of random rows teamCount² times. Rows are still in index order, so
    			// row i's id becomes the label for schedule slot i.
    			byte x = (byte) Game.randomBelow(teamCount);
    			byte y = (byte) Game.randomBelow(teamCount);
    
    			short v = standings[x][0];
    			standings[x][0] = standings[y][0];
    			standings[y][0] = v;
    		}

    		// teamCount must be even and at least 2. Every entry is -1 until it is set.
    		table = new byte[2*(teamCount-1)][teamCount/2][4];

    		for (int i = 0; i < table.length; i++)	
    		{
    			for (int j = 0; j < table[i].length; j++)
    			{
    				table[i][j][0] = -1;
    				table[i][j][1] = -1;
    				table[i][j][2] = -1;
    				table[i][j][3] = -1;
    			}
    		}

    		// Rounds 0 and 1 are seeded by hand, and each later round rotates the round two before
    		// it. For 4 teams this gives round 0 (3,1),(2,0), round 1 (0,3),(1,2) and round 2
    		// (3,2),(0,1), so every pair meets once.
    		for (int i = 0; i < table[0].length; i++)
    		{
    			table[1][i][0] = (byte) i;
    			table[1][i][1] = (byte) (teamCount-1-i);
    			table[0][i][1] = (byte) (teamCount/2-1-i);
    		}

    		table[0][0][0] = (byte) (teamCount-1);										
    		for (int i = 1; i < table[0].length; i++)	table[0][i][0] = (byte) (table[0].length -1 + i);

    		for (int round = 2; round <= table.length/2; round++) {
    			if ((round % 2) == 1) {
    				for (int pair = 0; pair < table[round].length - 1; pair++) 
    					table[round][pair][0] = table[round-2][pair+1][0];

    				table[round][table[round].length -1][0] = table[round-2][table[round].length -1][1];
    				for (int pair = 2; pair < table[round].length; pair++)					
    					table[round][pair][1] = table[round-2][pair-1][1];
    				table[round][0][1] = table[round-2][0][1];
    				table[round][1][1] = table[round-2][0][0];
    			} 
    			else {
    				table[round][0][0] = table[round-2][0][0];
    				table[round][table[round].length-1][0] = table[round-2][table[round].length-1][1];
    				table[round][0][1] = table[round-2][1][0];

    				for (int pair = 1; pair < table[round].length - 1; pair++) 
    					table[round][pair][0] = table[round-2][pair+1][0];

    				for (int pair = 1; pair < table[round].length; pair++) 
    					table[round][pair][1] = table[round-2][pair-1][1];
    			}
    		}
    		
    		// Round teamCount-1+r repeats round r with home and away swapped, overwriting whatever
    		// the rotation loop built there.
    		for (int round = 0; round < teamCount - 1; round++) {
    			for (int pair = 0; pair < teamCount/2; pair++) {
    				table[teamCount-1+round][pair][0] = table[round][pair][1];
    				table[teamCount-1+round][pair][1] = table[round][pair][0];
    			}
    		}
    		
    		// Turns slot numbers into shuffled team ids. standings is still unsorted here, so the
    		// row index equals the slot number.
    		for (int i = 0; i < table.length; i++)
    		{
    			for (int j = 0; j < table[i].length; j++)
    			{
    				table[i][j][0] = (byte) standings[table[i][j][0]][0];
    				table[i][j][1] = (byte) standings[table[i][j][1]][0];
    			}
    		}

    		round = 0;
    	}

	/**
	 * The first players slots get 0, 1, ..., and the next specials slots get 100, 101, ....
	 * The total must not exceed the 30-byte slots array.
	 */
	public final void setSlots(int players, int specials)
	{
		this.slotCount = players + specials;
		for (int k = 0; k < players; k++) slots[k] = (byte) k;
		for (int k = 0; k < specials; k++) slots[players+k] = (byte) (100+k);
	}

	public final void assignScores()
	{
		// Overwrites both score columns of every current fixture. A later setResult can replace
		// one side's score. Scores left unset stay at -1 and would count as -1 goals.
		for (int i = 0; i < table[round].length; i++)
		{
			table[round][i][2] = (byte) Game.randomBelow(5);
			table[round][i][3] = (byte) Game.randomBelow(5);
		}
	}

	public final void playRound()
	{
		byte team1, team2;
		byte score1, score2;
		byte t1, t2;

		// Rows are found by id through indexOf because sortStandings reorders them. For example, a
		// 2-1 home win gives home 2 for, 1 against, 3 points and a win, and gives away 1 for, 2
		// against and a loss. A draw gives each side one point.
		for (int j = 0; j < table[round].length; j++)
		{
			team1 = table[round][j][0];
			team2 = table[round][j][1];

			score1 = table[round][j][2];
			score2 = table[round][j][3];

			t1 = indexOf(team1);
			t2 = indexOf(team2);

			standings[t1][5] += score1;
			standings[t1][6] += score2;
			standings[t2][5] += score2;
			standings[t2][6] += score1;

			if (score1 > score2)
			{
				standings[t1][1] += 3;
				standings[t1][2]++;
				standings[t2][3]++;
			}
			else if (score1 < score2)
			{
				standings[t2][1] += 3;
				standings[t2][2]++;
				standings[t1][3]++;
			}
			else
			{
				standings[t1][1]++;
				standings[t1][4]++;
				standings[t2][1]++;
				standings[t2][4]++;
			}
		}

		sortStandings();
		round++;
	}

	public final byte opponentOf(byte team)
	{
		int i = 0;
		while (i < table[round].length && table[round][i][0] != team && table[round][i][1] != team) i++;
		// Returns -1 when the team has no fixture in the current round.
		if (i < table[round].length)
		{
			if (table[round][i][0] == team) { return table[round][i][1]; }
			else if (table[round][i][1] == team) { return table[round][i][0]; }
		}
		return -1;
	}

	public final void setResult(byte team, byte score)
	{
		// Writes the score on the team's side of the first fixture that contains it. Nothing
		// changes if the team is absent.
		for (int j = 0; j < table[round].length; j++)
		{
			if (table[round][j][0] == team)
			{ 
				table[round][j][2] = score;
				return;
			}
			else if (table[round][j][1] == team)
			{
				table[round][j][3] = score;
				return;
			}
		}
	}

	public final byte indexOf(int team)
	{
		// Linear search on column 0, returning -1 when the id is absent.
		byte k = 0;
		while (k < standings.length && standings[k][0] != team) k++;
		if (k < standings.length) return k;
		return -1;
	}

	public final void sortStandings()
	{
		// Bubble sort
		for (int i = 0; i < teamCount; i++)
		{
			// Makes teamCount passes of adjacent swaps, ranking by points, then goal difference,
			// then goals scored. Tied rows keep their order. Whole rows are swapped, so each
			// team's id stays with its stats.
			for (int j = 0; j < standings.length-1; j++)
			{
				// Points
				if (standings[j][1] < standings[j+1][1] || 
						// Goal difference
						standings[j][1] == standings[j+1][1] && standings[j][5] - standings[j][6] < standings[j+1][5] - standings[j+1][6] ||
						// For
						standings[j][1] == standings[j+1][1] && standings[j][5] - standings[j][6] == standings[j+1][5] - standings[j+1][6] && standings[j][5] < standings[j+1][5])
				{
					short[] t = standings[j];
					standings[j] = standings[j+1];
					standings[j+1] = t;
				}
			}
		}
	}

    public final void save(DataOutputStream out)
    {
    	try 
		{
			// Writes four ints, a byte, an int and two booleans in this order, then all 30 slots,
			// then teamCount×7 shorts, then the whole table. Any exception is swallowed, which can
			// leave the output partial.
			out.writeInt(teamCount);
			out.writeInt(round);
			out.writeInt(seedValue);
			out.writeByte(mode);
			out.writeInt(slotCount);
			out.writeBoolean(finished);
			out.writeBoolean(ranked);

			for (int j = 0; j < slots.length; j++) out.writeByte(slots[j]);

			for (int j = 0; j < teamCount; j++) 
				for (int k = 0; k < 7; k++) 
					out.writeShort(standings[j][k]);

			for (int j = 0; j < 2*(teamCount-1); j++) 
				for (int k = 0; k < (teamCount/2); k++) 
					for (int l = 0; l < 4; l++) 
						out.writeByte(table[j][k][l]);
		}
    	catch (Exception e) { }
    }

    public final void load(DataInputStream in)
    {
    	try 
		{
			// Must mirror save's order. Values are written into the existing standings and table
			// arrays, so this object must have been built with the same teamCount. firstTurn is
			// neither saved nor restored.
			teamCount = in.readInt();
			round = in.readInt();
			seedValue = in.readInt();
			mode = in.readByte();
			slotCount = in.readInt();
			finished = in.readBoolean();
			ranked = in.readBoolean();

			for (int j = 0; j < slots.length; j++) slots[j] = in.readByte();

			for (int j = 0; j < teamCount; j++) 
				for (int k = 0; k < 7; k++) 
					standings[j][k] = in.readShort();

			for (int j = 0; j < 2*(teamCount-1); j++) 
				for (int k = 0; k < (teamCount/2); k++) 
					for (int l = 0; l < 4; l++) 
						table[j][k][l] = in.readByte();
			} 
		catch (Exception e) { }
    }
}
