package app.norvaren.mobile;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Test helper: Robolectric runs ParcelFileDescriptor.detachFd through libcore code that the JVM
 * lacks (FileDescriptor.getOwnerId$), so here it hands over the open file's descriptor number and
 * leaves the file open, as a detached descriptor stays.
 */
@Implements(ParcelFileDescriptor.class)
public class DetachFdShadow extends ShadowParcelFileDescriptor {
  @Implementation
  protected int detachFd() {
    return getFd();
  }
}
