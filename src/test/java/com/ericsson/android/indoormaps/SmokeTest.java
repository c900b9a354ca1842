package com.ericsson.android.indoormaps;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.ericsson.android.indoormaps.database.MapDatabase;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void db() {
    MapDatabase db = MapDatabase.getInstance(RuntimeEnvironment.getApplication());
    db.insertMap(1, 1, 1, "x", 5);
    assertTrue(db.mapExists(1));
  }
}
