/*
 * Reads the script path from play.script and applies play.qualifiers, when given, before Host
 * builds the activity. Each line is split into a command word and the rest and handed to the
 * matching Host method. shot writes the last posted frame as a PNG and prints the texts of a
 * showing dialog, list rows included. At the end Play reports whether the activity finished, then
 * stops the host.
 */
package com.rennefen.NewCubelex;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: mvn -q test -Dtest=Play -Dplay.script=FILE runs GameActivity at 480x320, or
 * on the screen that -Dplay.qualifiers=... gives, and plays the script's lines: sleep MS, tap X Y,
 * drag X1 Y1 X2 Y2, back, shot FILE.png, type TEXT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = ScreenShadow.class)
public class Play {
	@Test
	public void play() throws Exception {
		String qualifiers = System.getProperty("play.qualifiers", "");
		// Must come before Host, which builds the activity on the current qualifiers.
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		Host host = new Host();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
			// The limit of 2 keeps everything after the command word intact, so text typed with
			// spaces survives.
			String[] w = line.trim().split("\\s+", 2);
			String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
			// Unknown words are skipped. A blank line splits to a single "" and matches no case.
			switch (w[0]) {
			case "sleep":
				host.Sleep(Long.parseLong(a[0]));
				break;
			case "tap":
				host.Tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
				break;
			case "drag":
				host.Drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]));
				break;
			case "back":
				host.Back();
				break;
			case "shot":
				try (FileOutputStream out = new FileOutputStream(w[1])) {
					host.screen.Frame().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				AlertDialog dialog = host.Dialog();
				if (dialog != null) {
					List<String> texts = new ArrayList<>();
					Host.Texts(dialog.getWindow().getDecorView(), texts);
					ListView list = dialog.getListView();
					// Non-list dialogs return a null list. Each row is built fresh, since no
					// convertView is passed.
					for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
						Host.Texts(list.getAdapter().getView(i, null, list), texts);
					}
					System.out.println("dialog: " + texts);
				}
				System.out.println("shot " + w[1]);
				break;
			case "type":
				host.Type(w[1]);
				break;
			}
		}
		System.out.println(host.activity.isFinishing() ? "activity finished" : "activity running");
		host.Stop();
	}
}
