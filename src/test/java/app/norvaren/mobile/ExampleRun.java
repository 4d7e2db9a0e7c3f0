package app.norvaren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example: plays the host's part for a commands file, one call a line ("plugin command
 * {json}"); after pickFiles, a line "picked uri..." answers the picker. Asserts nothing; run it
 * with -Dtest=ExampleRun -Dexample.commands=FILE -Dexample.folder=DIR, and optionally
 * -Dexample.intent=newMemo, view:PATH, send:TEXT or sendFiles:PATH,PATH.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
  @Test
  public void run() throws Exception {
    MainActivity app = Harness.start(incoming(System.getProperty("example.intent", "")));
    Uri tree = Harness.tree(app, new File(System.getProperty("example.folder")), true);
    print(app, "saf openTree {\"tree\":\"" + tree + "\"}", app.host.run("saf", "openTree",
        "{\"tree\":\"" + tree + "\"}"));
    Invoke picking = null;
    ShadowActivity.IntentForResult picker = null;
    for (String line : Files.readAllLines(new File(System.getProperty("example.commands")).toPath())) {
      String[] call = line.trim().split(" ", 3);
      if (call[0].isEmpty() || call[0].startsWith("#")) continue;
      if (call[0].equals("picked") && picker != null) {
        ClipData clip = null;
        for (String uri : line.trim().substring(6).trim().split("\\s+")) {
          if (clip == null) clip = ClipData.newRawUri("picked", Uri.parse(uri));
          else clip.addItem(new ClipData.Item(Uri.parse(uri)));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, result);
        print(app, "intent pickFiles", picking);
        picker = null;
        continue;
      }
      Invoke invoke = app.host.run(call[0], call[1], call.length > 2 ? call[2] : "{}");
      if (call[1].equals("pickFiles")) {
        picking = invoke;
        picker = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        System.out.println(line + "\n  -> picker " + picker.intent);
      } else {
        print(app, line, invoke);
      }
    }
  }

  private static void print(MainActivity app, String line, Invoke invoke) throws Exception {
    System.out.println(line + "\n  -> " + invoke.await());
    Intent started = shadowOf(app).getNextStartedActivity();
    if (started != null) {
      System.out.println("  -> started " + started + " " + started.getData());
    }
  }

  private static Intent incoming(String spec) {
    String value = spec.substring(spec.indexOf(':') + 1);
    if (spec.equals("newMemo")) return new Intent("app.norvaren.mobile.NEW_MEMO");
    if (spec.startsWith("view:")) return new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(value)));
    if (spec.startsWith("send:")) {
      return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value);
    }
    if (spec.startsWith("sendFiles:")) {
      ArrayList<Uri> uris = new ArrayList<>();
      for (String path : value.split(",")) uris.add(Uri.fromFile(new File(path)));
      return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
          .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }
    return null;
  }
}
