package qualazo.takuandroid.ten;

import java.lang.reflect.Field;

/** Robolectric keeps the app's static fields between tests: each test starts with fresh saves. */
final class TestSupport {
	private TestSupport() {
	}

	static void resetSaveData() throws Exception {
		Field manager = SaveDataManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
	}
}
