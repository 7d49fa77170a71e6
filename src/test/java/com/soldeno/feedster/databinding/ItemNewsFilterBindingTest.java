package com.soldeno.feedster.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.soldeno.feedster.BR;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemNewsFilterBindingTest {

    @Test
    public void bindsFilterThroughAppMapper() {
        ItemNewsFilterBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), R.layout.item_news_filter, null, false);

        binding.setVariable(BR.model, new Filter(1, "Reddit", null, true, false));
        binding.executePendingBindings();

        assertEquals("Reddit", binding.tvName.getText().toString());
        assertTrue(binding.rbFilter.isChecked());
        assertEquals(View.GONE, binding.btnBeta.getVisibility());
    }
}
