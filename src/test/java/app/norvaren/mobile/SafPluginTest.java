package app.norvaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.DocumentsContract;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafPluginTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private MainActivity app;
  private File root;

  @Before
  public void openTree() throws Exception {
    app = Harness.start(null);
    root = tmp.newFolder("library");
    new File(root, "notes").mkdir();
    Files.write(new File(root, "notes/a.md").toPath(), "hello".getBytes());
    Uri tree = Harness.tree(app, root, true);
    Invoke open = Harness.call(app, "saf", "openTree", "{\"tree\":\"" + tree + "\"}");
    assertNull(open.error);
    assertEquals("root", app.safPlugin.pathCache.get(""));
  }

  private Invoke saf(String command, String args) throws InterruptedException {
    return Harness.call(app, "saf", command, args);
  }

  @Test
  public void openTreeNeedsPersistedGrant() throws Exception {
    MainActivity other = Harness.start(null);
    Uri tree = Harness.tree(other, root, false);
    other.getContentResolver().releasePersistableUriPermission(tree, 3);
    Invoke open = Harness.call(other, "saf", "openTree", "{\"tree\":\"" + tree + "\"}");
    assertEquals("{}", open.data.toString());
    assertNull(other.safPlugin.treeUri);
    Uri elsewhere = DocumentsContract.buildTreeDocumentUri(Harness.AUTHORITY, "elsewhere");
    other.getContentResolver().takePersistableUriPermission(elsewhere, 3);
    other.getContentResolver().takePersistableUriPermission(tree, 3);
    Harness.call(other, "saf", "openTree", "{\"tree\":\"" + tree + "\"}");
    assertEquals(tree, other.safPlugin.treeUri);
  }

  @Test
  public void listAndStat() throws Exception {
    JSONArray entries = saf("list", "{\"path\":\"\"}").data.getJSONArray("entries");
    assertEquals("notes", entries.getJSONObject(0).getString("path"));
    assertTrue(entries.getJSONObject(0).getBoolean("directory"));
    Invoke stat = saf("stat", "{\"path\":\"notes/a.md\"}");
    assertEquals(5, stat.data.getLong("size"));
    assertEquals("root/notes/a.md", app.safPlugin.pathCache.get("notes/a.md"));
    Invoke missing = saf("stat", "{\"path\":\"notes/b.md\"}");
    assertEquals("NOT_FOUND", missing.code);
  }

  @Test
  public void renameRefusesTakenAndChangedNames() throws Exception {
    Files.write(new File(root, "notes/B.md").toPath(), new byte[0]);
    assertEquals("EXISTS", saf("rename", "{\"path\":\"notes/a.md\",\"name\":\"b.md\"}").code);
    assertEquals("EXISTS", saf("rename", "{\"path\":\"notes/a.md\",\"name\":\"c:d.md\"}").code);
    assertTrue(new File(root, "notes/a.md").exists());
    assertNull(saf("rename", "{\"path\":\"notes/a.md\",\"name\":\"A.md\"}").error);
    assertTrue(new File(root, "notes/A.md").exists());
    assertEquals("root/notes/A.md", app.safPlugin.pathCache.get("notes/A.md"));
    assertFalse(app.safPlugin.pathCache.containsKey("notes/a.md"));
    assertTrue(saf("rename", "{\"path\":\"notes\",\"name\":\"n\"}").error.contains("지원하지"));
  }

  @Test
  public void deleteFileOnly() throws Exception {
    assertTrue(saf("delete", "{\"path\":\"notes\"}").error.contains("삭제"));
    assertNull(saf("delete", "{\"path\":\"notes/a.md\"}").error);
    assertFalse(new File(root, "notes/a.md").exists());
    assertEquals("NOT_FOUND", saf("delete", "{\"path\":\"notes/a.md\"}").code);
  }

  @Test
  public void openAndOpenFdGiveFdsOrNotFound() throws Exception {
    assertTrue(saf("open", "{\"path\":\"notes/a.md\",\"mode\":\"wt\"}").data.getInt("fd") > 2);
    assertEquals("NOT_FOUND", saf("open", "{\"path\":\"notes/x.md\",\"mode\":\"r\"}").code);
    assertTrue(saf("openFd", "{\"path\":\"notes/a.md\"}").data.getInt("fd") > 2);
    Invoke missing = saf("openFd", "{\"path\":\"notes/x.md\"}");
    assertEquals("NOT_FOUND", missing.data.getString("code"));
    assertEquals("notes/x.md", missing.data.getString("error"));
  }

  @Test
  public void moveToFreePathOnly() throws Exception {
    new File(root, "trash").mkdir();
    assertNull(saf("move", "{\"from\":\"notes/a.md\",\"to\":\"trash/a.md\"}").error);
    assertTrue(new File(root, "trash/a.md").exists());
    assertEquals("root/trash/a.md", app.safPlugin.pathCache.get("trash/a.md"));
    assertFalse(app.safPlugin.pathCache.containsKey("notes/a.md"));
    Files.write(new File(root, "notes/a.md").toPath(), new byte[0]);
    assertEquals("EXISTS", saf("move", "{\"from\":\"notes/a.md\",\"to\":\"trash/a.md\"}").code);
  }

  @Test
  public void createFolderAndFileAndRefusals() throws Exception {
    assertNull(saf("create", "{\"dir\":\"\",\"name\":\"sub\",\"directory\":true}").error);
    assertTrue(new File(root, "sub").isDirectory());
    assertTrue(saf("create", "{\"dir\":\"sub\",\"name\":\"n.md\",\"directory\":false}").data.getInt("fd") > 2);
    assertEquals("root/sub/n.md", app.safPlugin.pathCache.get("sub/n.md"));
    assertEquals("EXISTS", saf("create", "{\"dir\":\"notes\",\"name\":\"a.md\",\"directory\":false}").code);
    assertEquals("EXISTS", saf("create", "{\"dir\":\"notes\",\"name\":\"e?.md\",\"directory\":false}").code);
    assertFalse(new File(root, "notes/e_.md").exists());
  }
}
