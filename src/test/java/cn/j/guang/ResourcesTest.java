/*
 * Checks under Robolectric that the splash layout inflates with an image view under the Splash id
 * and that the splash drawable resolves.
 */
package cn.j.guang;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void splashLayoutLoadsByCommittedIds() {
        // A null parent means no container layout params are applied, which is enough here because
        // only the view tree and its ids are checked.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_splash, null);
        assertNotNull((ImageView) root.findViewById(R.id.Splash));
        assertNotNull(RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.splash));
    }
}
