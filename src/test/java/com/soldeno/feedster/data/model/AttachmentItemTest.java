package com.soldeno.feedster.data.model;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttachmentItemTest {

    @Test
    public void sizeSurvivesTheParcel() {
        AttachmentItem item = new AttachmentItem("https://img.example/1.jpg");
        item.setAttachmentSizeItem(new AttachmentSizeItem(640, 480));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AttachmentSizeItem size = AttachmentItem.CREATOR.createFromParcel(parcel).getAttachmentSizeItem();

        assertEquals(640, size.getWidth());
        assertEquals(480, size.getHeight());
    }
}
