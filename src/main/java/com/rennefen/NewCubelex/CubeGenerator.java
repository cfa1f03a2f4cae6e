package com.rennefen.NewCubelex;

import java.util.Random;

// controls cube generation, difficulty progression and scoring
public class CubeGenerator
{
	// current chain duration
	double chainDuration;
	// the base value for a square/rectangle of cubes
	double chainDurationBase;
	// if using rectangles and/or complex shapes, this multiplier is used to increase freeze times
	float chainDurationMultiplier;
	
	// the score displayed on-screen - this asymptotically reaches the absolute
	// score owned by the player (score), but the two variables need to be separate
	long scoreDisplay;
	// the actual score attained
	long scoreTotal;
	
	// the difficulty levels
	public final byte DIFF_EASY = 1;
	public final byte DIFF_NORMAL = 2;
	public final byte DIFF_HARD = 3;
	/**
	 * Must be DIFF_EASY, DIFF_NORMAL or DIFF_HARD before Init; any other value runs no setup and
	 * leaves the rates and weights at zero.
	 */
	int difficulty;	
	
	// tracked difficulty
	int crtDifficulty;
	// the maximum allowable value for crtDifficulty
	int nDifficultyLevels;
	// number of generations per difficulty level
	float nGensPerDiffLevel;
	// score table for each difficulty level - at what level does the scoring change difficulty ?
	long[] arrScoreForLevel = new long[64];
	
	// cube generation tracking
	int crtGenTotal;
	int crtGenerationNo;
	double genTimeNext;
	double lastGenerationTime;
	// next # of cubes that will be generated
	float cubeCountNext;
	boolean bAllowAutoGeneration;
	
	// how fast the number of generated cubes increases as your difficulty level increases
	float genCountIncreaseRate;
	// rate of increase for the number of generations per difficulty level
	float gensPerLevelRate;
	// how fast the generation time (aka step between generations)
	// decreases as your level increases
	float generationTimeRate;
	
	// the row at which new cubes are generated
	int generationY;
	
	// weight per-type of cube, per level and factor to modify them per every new level
	float[] weightPerType = new float[6];
	/**
	 * Only indices 0 to Cube.CT_CHAMELEON (4) are used.
	 */
	float[] weightPerTypeRate = new float[6];
	
	Random rn;
	
	// scoring for 1 cube (not followed up by others)
	int cubeScore;
	
	public CubeGenerator()
	{
		rn = new Random();
		
		chainDurationBase = 2.0;
		chainDuration = chainDurationBase;
		
		generationY = 11;
		
		// disallow automatic generation by default
		bAllowAutoGeneration = false;
	}
	
	// gameMode 0 is mode 1, gameMode 1 is mode 2
	void Init(int gameMode)
	{
		scoreTotal = 0;
		scoreDisplay = 0;
		
		crtDifficulty = 0;
		crtGenTotal = 0;
		crtGenerationNo = 0;
		
		// Any other gameMode leaves the previous setup values in place.
		if(gameMode == 0)
			SetupMode1();
		else if(gameMode == 1)
			SetupMode2();		
	}
	
	// returns a bit mask: 1 if a cube needs to be generated, 2 if difficulty has increased
	public int Process(double timer)
	{
		int retVal = 0;
		
		// check that time has elapsed to generate a new cube
		if(((timer - lastGenerationTime) > genTimeNext) && (bAllowAutoGeneration))
		{
			// generate new cube
			retVal |= 1;
			crtGenerationNo++;
			crtGenTotal++;

			lastGenerationTime = timer;
			
			// if difficulty is higher that what we can schedule for, then don't schedule anything
			if((scoreTotal >= arrScoreForLevel[crtDifficulty]) && (crtDifficulty < nDifficultyLevels))
			{
				// register new difficulty level
				crtDifficulty++;
				
				// reset generation counter
				crtGenerationNo = 0;
				// increase the number of cubes generated
				cubeCountNext *= genCountIncreaseRate;
				// shorten the time between generations
				genTimeNext *= generationTimeRate;
				// increase the number of generations per difficulty level
				nGensPerDiffLevel *= gensPerLevelRate;
				
				// alter the weights for certain parameters
				int i;
				for(i=0;i<5;i++)
					weightPerType[i] *= weightPerTypeRate[i];
				
				// difficulty has increased
				retVal |= 2;
				return retVal;
			}
		}
		
		return retVal;
	}
	
	// returns type of cube (depending on probability involved)
	public int GetType()
	{
		int retVal = 0;
		
		float[] tmpfa;
		
		// Sums the weights of types 0 through 4, the full range of draws.
		float wSum = 0.0f;
		float tmpf;
		int i=0;
		
		for(i=0;i<=Cube.CT_CHAMELEON;i++)
			wSum += weightPerType[i];
		
		// alocate an array to accomodate the full range and initialize it 
		tmpfa = new float[8];
		for(i=0;i<tmpfa.length;i++)
			tmpfa[i] = 0.0f;
		
		// compute the cumulative intervals
		tmpfa[0] = weightPerType[0];
		for(i=1;i<=Cube.CT_CHAMELEON;i++)
			tmpfa[i] = tmpfa[i-1] + weightPerType[i];
		
		// exclude the types whose weights are 0 or negative
		for(i=0;i<=Cube.CT_CHAMELEON;i++)
			if(weightPerType[i] <= 0.0f)
				tmpfa[i] = -1.0f;
		
		// decide which cube to generate
		tmpf = rn.nextFloat();
		tmpf *= wSum;
		// With Setup1Hard the bounds are 0.5, -1, -1, 0.58, 0.59, so a draw of 0.55 out of 0.59
		// picks type 3; if nothing matches, including when all weights are zero, type 0 is
		// returned.
		for(i=0;i<=Cube.CT_CHAMELEON;i++)
		{
			if(tmpf < tmpfa[i])
			{
				retVal = i;
				break;
			}
		}
		
		return retVal;
	}	
	
	// moves the displayed score towards the actual score
	void ProcessScore(double timer)
	{
		if(scoreDisplay < scoreTotal)
		{
			double difCrt = (scoreTotal - scoreDisplay);
			double L = 0;
			
			// calculate L rate according to a LOG
			L = (long)Math.log10(difCrt);
			
			// display something one order of magnitude lower (i.e. a dif of hundreds means I show
			// a movement in the timeframe of a dif of tens
			L -= 1;
			double l = Math.pow(10.0, L);
			
			if(l < 50)
				l = 50;
			
			scoreDisplay += (long)l;
		}
	}	
	
	// adjust the time of the next generation when pausing so we don't have a 'catch-up' effect
	// after pause
	void Pause(double dt)
	{
		// dt is the length of the pause, so the time spent paused does not count toward the next
		// generation.
		lastGenerationTime += dt;
	}
	
	// setups probability parameters for level/difficulty
	public void Setup1Hard()
	{
		// All six setups write the same set of fields; a new tunable must be set in each of them.
		chainDurationMultiplier = 1.1f;
		
		chainDurationBase = 1.0;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 50.0f;
		// start at 5 seconds
		genTimeNext = 5.0;

		cubeCountNext = 7.0f;

		generationTimeRate = 0.9f;

		genCountIncreaseRate = 1.05f;

		gensPerLevelRate = 1.3f;
		
		// Rates of 1.0 keep the type weights unchanged from level to level.
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;
		
		weightPerType[Cube.CT_REGULAR] = 0.5f;
		// Zero weight means GetType never returns this type in this mode.
		weightPerType[Cube.CT_LINE] = 0.0f;
		weightPerType[Cube.CT_IMMOBILE] = 0.08f;
		weightPerType[Cube.CT_BOMB] = 0.0f;
		weightPerType[Cube.CT_CHAMELEON] = 0.01f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;
	}
	
	public void Setup1Normal()
	{
		chainDurationMultiplier = 1.1f;
		
		chainDurationBase = 1.3;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 50.0f;
		// start at 8 seconds
		genTimeNext = 8.0;

		cubeCountNext = 7.0f;

		generationTimeRate = 0.92f;

		genCountIncreaseRate = 1.04f;

		gensPerLevelRate = 1.2f;
		
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;

		weightPerType[Cube.CT_REGULAR] = 0.5f;
		weightPerType[Cube.CT_LINE] = 0.0f;
		weightPerType[Cube.CT_IMMOBILE] = 0.05f;
		weightPerType[Cube.CT_BOMB] = 0.0f;
		weightPerType[Cube.CT_CHAMELEON] = 0.02f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;
	}	
	
	public void Setup1Easy()
	{
		chainDurationMultiplier = 1.1f;
		
		chainDurationBase = 1.5;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 50.0f;
		// start at 10 seconds
		genTimeNext = 10.0;

		cubeCountNext = 7.0f;

		generationTimeRate = 0.95f;

		genCountIncreaseRate = 1.02f;

		gensPerLevelRate = 1.1f;
		
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;

		weightPerType[Cube.CT_REGULAR] = 0.5f;
		weightPerType[Cube.CT_LINE] = 0.0f;
		weightPerType[Cube.CT_IMMOBILE] = 0.01f;
		weightPerType[Cube.CT_BOMB] = 0.0f;
		weightPerType[Cube.CT_CHAMELEON] = 0.05f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;
	}	

	public void Setup2Hard()
	{
		chainDurationMultiplier = 1.2f;
		
		chainDurationBase = 1.6;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 5.0f;
		// start at 8 seconds
		genTimeNext = 8.0;

		cubeCountNext = 5.0f;
		
		generationTimeRate = 0.85f;

		genCountIncreaseRate = 1.1f;

		gensPerLevelRate = 1.3f;
		
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;

		weightPerType[Cube.CT_REGULAR] = 0.5f;
		weightPerType[Cube.CT_LINE] = 0.2f;
		weightPerType[Cube.CT_IMMOBILE] = 0.02f;
		weightPerType[Cube.CT_BOMB] = 0.01f;
		weightPerType[Cube.CT_CHAMELEON] = 0.02f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;		
	}
	
	public void Setup2Normal()
	{
		chainDurationMultiplier = 1.4f;
		
		chainDurationBase = 1.8;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 5.0f;
		// start at 9 seconds
		genTimeNext = 9.0;

		cubeCountNext = 5.0f;

		generationTimeRate = 0.9f;

		genCountIncreaseRate = 1.05f;

		gensPerLevelRate = 1.2f;
		
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;

		weightPerType[Cube.CT_REGULAR] = 0.5f;
		weightPerType[Cube.CT_LINE] = 0.2f;
		weightPerType[Cube.CT_IMMOBILE] = 0.01f;
		weightPerType[Cube.CT_BOMB] = 0.03f;
		weightPerType[Cube.CT_CHAMELEON] = 0.02f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;		
	}

	public void Setup2Easy()
	{
		chainDurationMultiplier = 1.6f;
		
		chainDurationBase = 2.0;
		chainDuration = chainDurationBase;
		
		nDifficultyLevels = 10;
		int i=0;
		nGensPerDiffLevel = 5.0f;
		// start at 10 seconds
		genTimeNext = 10.0;

		cubeCountNext = 5.0f;
		
		generationTimeRate = 0.95f;

		genCountIncreaseRate = 1.03f;

		gensPerLevelRate = 1.1f;
		
		for(i=0;i<5;i++)
			weightPerTypeRate[i] = 1.0f;

		weightPerType[Cube.CT_REGULAR] = 0.5f;
		weightPerType[Cube.CT_LINE] = 0.2f;
		weightPerType[Cube.CT_IMMOBILE] = 0.01f;
		weightPerType[Cube.CT_BOMB] = 0.04f;
		weightPerType[Cube.CT_CHAMELEON] = 0.04f;
		
		arrScoreForLevel[0] = 5000;		arrScoreForLevel[1] = 10000;
		arrScoreForLevel[2] = 20000;	arrScoreForLevel[3] = 50000;
		arrScoreForLevel[4] = 75000;
		arrScoreForLevel[5] = 100000;
		arrScoreForLevel[6] = 150000;
		arrScoreForLevel[7] = 250000;	arrScoreForLevel[8] = 500000;
		arrScoreForLevel[9] = 750000;
		arrScoreForLevel[10] = 1000000;
	}	
	
	public void SetupMode1()
	{
		cubeScore = 50;
		
		switch(difficulty)
		{
			case DIFF_EASY:
			{
				Setup1Easy();
				break;
			}
			case DIFF_NORMAL:
			{
				Setup1Normal();
				break;
			}
			case DIFF_HARD:
			{
				Setup1Hard();
				break;
			}
		}
	}	
	
	void SetupMode2()
	{
		cubeScore = 100;
		
		switch(difficulty)
		{
			case DIFF_EASY:
			{
				Setup2Easy();
				break;
			}
			case DIFF_NORMAL:
			{
				Setup2Normal();
				break;
			}
			case DIFF_HARD:
			{
				Setup2Hard();
				break;
			}
		}		
	}
}
