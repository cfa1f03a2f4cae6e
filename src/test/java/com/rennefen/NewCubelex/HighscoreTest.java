/*
 * Checks high scores on an activity built without Host. The DrawThread is constructed but never
 * started, so the tests step surface.ProcessGame themselves. PlayToTheEnd starts a normal game
 * with auto generation off and stacks twelve cubes in column 0. It then runs 0.02 s frames until
 * the game leaves ST_GAME, and idles the main looper so any name dialog gets shown. The other
 * tests cover the name dialog and persistence, the rejection of a tying score, the new-record
 * flag, the scores list and ranking inside one table.
 */
package com.rennefen.NewCubelex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** High scores: a name at game over, the tables kept across runs, the list. */
@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {
	GameActivity activity;
	DrawSurface surface;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		surface = activity.surface;
		// as the surface's creation does, without starting the thread
		new DrawThread(surface, activity);
	}

	// a normal game whose stack stands too tall, run frame by frame to its end
	void PlayToTheEnd(long score) {
		surface.Clicked(surface.catBasic.arrSubcats[1]);
		CubeGrid grid = surface.grid;
		grid.generator.bAllowAutoGeneration = false;
		for (int y = 0; y < 12; y++) {
			grid.AddNode(0, y, 1 + y % 2, Cube.CT_REGULAR);
		}
		grid.generator.scoreTotal = score;
		// timer and ProcessGame advance by the same step. The 14 s bound caps the run at 700
		// frames if the game never ends.
		for (double t = 0; t < 14 && surface.state == DrawSurface.ST_GAME; t += 0.02) {
			surface.timer += 0.02;
			surface.ProcessGame(0.02);
		}
		assertEquals(DrawSurface.ST_MENU, surface.state);
		// Runs what ProcessGame posted to the main looper, such as the name dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog Dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aHighScoreGoesInAtItsRankAndIsKeptForTheNextRun() {
		// highscores[1] is the table the normal game fills. A score of 2000 beats Ana's 900, so
		// Bob takes rank 0.
		activity.highscores[1].AddNewScore("Ana", 900, (byte) 0, 1, "x");
		PlayToTheEnd(2000);
		Host.Field(Dialog().getWindow().getDecorView()).setText("Bob");
		Dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bob", activity.highscores[1].getName(0));
		assertEquals(2000, activity.highscores[1].getScore(0));

		// A second activity reads the tables back from storage. Bob and then Ana come back in
		// order with a timestamp set, and table 0, which was never filled, comes back empty.
		Highscore kept = Robolectric.buildActivity(GameActivity.class).setup().get().highscores[1];
		assertEquals(2, kept.scoresNo);
		assertEquals("Bob", kept.getName(0));
		assertEquals(2000, kept.getScore(0));
		assertEquals("Ana", kept.getName(1));
		assertTrue(kept.getTimeStamp(0) > 0);
		assertEquals(0, Robolectric.buildActivity(GameActivity.class).setup().get().highscores[0].scoresNo);
	}

	@Test
	public void aLowScoreOnAFullTableAsksNoName() {
		// Ten entries of 1000 fill the table. A final score of 1000 only ties the lowest entry, so
		// no dialog is shown.
		for (int i = 0; i < 10; i++) {
			activity.highscores[1].AddNewScore("P" + i, 1000, (byte) 0, 1, "x");
		}
		PlayToTheEnd(1000);
		assertNull(Dialog());
	}

	@Test
	public void aGameThatBeatsTheBestIsMarkedANewRecord() {
		activity.highscores[2].AddNewScore("Ana", 900, (byte) 0, 1, "x");
		// catAll's third subcategory starts a hard game, which is checked against highscores[2].
		// Equalling the best score of 900 is not a record, but 950 is.
		surface.Clicked(surface.catAll.arrSubcats[2]);
		surface.grid.generator.scoreTotal = 900;
		surface.ProcessGame(0.02);
		assertFalse(surface.grid.bNewRecord);
		surface.grid.generator.scoreTotal = 950;
		surface.ProcessGame(0.02);
		assertTrue(surface.grid.bNewRecord);
	}

	@Test
	public void theListShowsRankNameScoreAndTheDifficultysIcon() {
		activity.highscores[0].AddNewScore("Ana", 300, (byte) 0, 1, "x");
		activity.highscores[2].AddNewScore("Cid", 700, (byte) 0, 1, "x");
		activity.highscores[2].AddNewScore("Dan", 800, (byte) 0, 1, "x");
		surface.Clicked(surface.catScores);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = Dialog().getListView();
		// Three rows come from the two tables. Ranks count within each table, so Cid, second in
		// the hard table behind Dan, shows rank "2" on the third row.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.textView_index)).getText());
		assertEquals("Cid", ((TextView) row.findViewById(R.id.textView_nume)).getText());
		assertEquals("700", ((TextView) row.findViewById(R.id.textView_score)).getText());
		ImageView icon = row.findViewById(R.id.imageView2);
		assertSame(DrawSurface.hard_icon, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void aTableRanksTiesBelowAndDropsItsLowestWhenFull() {
		Highscore table = new Highscore();
		// A table that holds three entries.
		table.Init(3);
		table.AddNewScore("A", 100, (byte) 0, 1, "m");
		// B ties A at 100 and goes below A.
		table.AddNewScore("B", 100, (byte) 0, 2, "m");
		table.AddNewScore("C", 300, (byte) 0, 3, "m");
		assertEquals("C", table.getName(0));
		assertEquals("A", table.getName(1));
		assertEquals("B", table.getName(2));
		// On a full table whose lowest entry is 100, a score only counts if it beats 100.
		assertFalse(table.isHighscore(100));
		assertTrue(table.isHighscore(101));
		// D's 200 goes in at rank 1 and pushes B, the lowest, out. E's 50 below the full table
		// changes nothing.
		table.AddNewScore("D", 200, (byte) 0, 4, "m");
		assertEquals(3, table.scoresNo);
		assertEquals("D", table.getName(1));
		assertEquals("A", table.getName(2));
		table.AddNewScore("E", 50, (byte) 0, 5, "m");
		assertEquals("A", table.getName(2));
	}
}
