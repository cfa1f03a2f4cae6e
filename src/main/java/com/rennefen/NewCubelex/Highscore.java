/*
 * Keeps a fixed-size table of scores sorted from highest to lowest. Init must run first: it
 * allocates maxRanks reusable PlayerData slots and empties the table. AddNewScore puts a score
 * above the first entry it strictly beats and shifts the lower entries down. When no entry is
 * beaten it appends the score if there is room. isHighscore applies the same rule without changing
 * anything. The getters return fallback values for indexes outside the filled part.
 */
package com.rennefen.NewCubelex;

public class Highscore
{
    
	public PlayerData[] players;

    public int scoresNo;
    public int maxScoresNo;

    public void Init(int maxRanks)
    {
        maxScoresNo = maxRanks;        
        players = new PlayerData[maxScoresNo];

        for (int i = 0; i < maxScoresNo; i++)
        {
        	players[i] = new PlayerData();
        }
        scoresNo = 0;
    }

    public void AddNewScore(String playerName,int playerScore,byte submitted, long tstamp, String phoneModel)
    {
        // Stays -1 when the new score beats no existing entry.
        int newRank = -1;
        if(scoresNo!=0){
	        for (int i = 0; i < scoresNo; i++)
	        {
	            if (playerScore > players[i].score)
	            {
	                newRank = i;
	
	                // A full table drops its last entry and reuses that slot's object. Example
	                // with max 3 and scores 50,40,30, adding 45: i=1, lastId=2, 40 moves to slot 2
	                // and the old 30 object lands in slot 1, where it is overwritten to give
	                // 50,45,40.
	                int lastId;
	                if (scoresNo < maxScoresNo)
	                {
	                    lastId = scoresNo;
	                    scoresNo++;
	                }
	                else
	                {
	                    lastId = scoresNo - 1;
	                }
	
	                PlayerData tempPlayer = players[lastId];
	
	                for (int j = lastId; j > i; j--) players[j] = players[j - 1];
	
	                players[newRank] = tempPlayer;
	
	                break;
	            }
	        }
        }
        
        if(newRank >= 0 && newRank < maxScoresNo)
        {
            players[newRank].name = playerName;
            players[newRank].score = playerScore;
            players[newRank].submitted = submitted;
            players[newRank].timeStamp = tstamp;
            players[newRank].phoneModel = phoneModel;
        }
        else if (newRank == -1 && scoresNo < maxScoresNo)
        {
            // The score beat nothing but a free slot remains, so it goes at the end; the first
            // score ever added also takes this path.
            players[scoresNo].name = playerName;
            players[scoresNo].score = playerScore;
            players[scoresNo].submitted = submitted;
            players[scoresNo].timeStamp = tstamp;
            players[scoresNo].phoneModel = phoneModel;

            scoresNo++;
        } 
    }

    /**
     * Any score qualifies while a slot is free; once the table is full it must strictly beat an
     * entry, so a tie with the lowest entry is rejected.
     */
    public boolean isHighscore(int playerScore)
    {
        if (scoresNo >= maxScoresNo)
        {
            for (int i = 0; i < scoresNo; i++)
            {
                if (playerScore > players[i].score) return true;
            }
        }
        else return true;

        return false;
    }

    /**
     * These getters return -1, "err" or 0 when idx is outside the filled entries.
     */
    public int getScore(int idx)
    {
        if (idx >= 0 && idx < scoresNo) return players[idx].score;

        return -1;
    }

    public String getName(int idx)
    {
        if (idx >= 0 && idx < scoresNo) return players[idx].name;

        return "err";
    }

    public String getPhoneModel(int idx)
    {
        if (idx >= 0 && idx < scoresNo) return players[idx].phoneModel;

        return "err";
    }
    
    public byte getSubmitted(int idx)
    {
        if (idx >= 0 && idx < scoresNo) return players[idx].submitted;

        return 0;
    }

    public long getTimeStamp(int idx)
    {
        if (idx >= 0 && idx < scoresNo) return players[idx].timeStamp;

        return 0;
    }
}
