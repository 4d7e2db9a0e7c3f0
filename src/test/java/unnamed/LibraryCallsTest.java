package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
  private static PendingFuture future(boolean cancelled, Object value, Throwable failure) {
    return new PendingFuture() {
      private boolean interrupted;

      public boolean isCancelled() {
        return cancelled;
      }

      public Object get() throws InterruptedException, ExecutionException {
        if (!interrupted) {
          interrupted = true;
          throw new InterruptedException();
        }
        if (failure != null) throw new ExecutionException(failure);
        return value;
      }
    };
  }

  private static List<Object> run(PendingFuture future, int mode) {
    List<Object> seen = new ArrayList<>();
    new FutureCallbackRunner(future, new ResultCallback() {
      public void cancel(Throwable cause) {
        seen.add("cancelled");
      }

      public void resumeWith(Object result) {
        seen.add(result);
      }
    }, mode).run();
    return seen;
  }

  @Test
  public void futureOutcomeReachesCallbackInBothModes() {
    for (int mode = 0; mode < 2; mode++) {
      assertEquals("v", run(future(false, "v", null), mode).get(0));
      assertTrue(Thread.interrupted());
      IllegalStateException failure = new IllegalStateException();
      assertSame(failure, ((WrappedException) run(future(false, null, failure), mode).get(0)).getCause());
      Thread.interrupted();
      assertEquals("cancelled", run(future(true, null, null), mode).get(0));
    }
  }

  @Test
  public void signaturesOfInstalledPackageOnly() throws Exception {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    PackageInfo info = new PackageInfo();
    info.packageName = "org.example.signed";
    info.signatures = new Signature[] { new Signature("0102") };
    shadowOf(pm).installPackage(info);
    assertEquals(new Signature("0102"), new SignatureLookup(0).querySignatures(pm, "org.example.signed")[0]);
    try {
      new SignatureLookup(0).querySignatures(pm, "org.example.absent");
      fail();
    } catch (PackageManager.NameNotFoundException expected) {
    }
  }

  @Test
  public void splitAndPathRules() {
    assertEquals(List.of("primary", "Books:Notes"), StringSplitter.split("primary:Books:Notes", new String[] { ":" }, 2));
    assertEquals("", StringSplitter.parentOf("a.md"));
    assertEquals("x/y", StringSplitter.parentOf("x/y/a.md"));
    assertEquals("a.md", StringSplitter.nameOf("x/y/a.md"));
    assertTrue(StringSplitter.isSameName("A.MD", "a.md"));
    assertEquals("\ud55c", StringSplitter.normalize("\u1112\u1161\u11ab"));
  }
}
