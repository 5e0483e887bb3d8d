package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsModeChooserAfterTitleAnimation() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.liniearLayout_choose_mode).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_discription).getVisibility());
	}
}
