/*
 * Checks RxUtils.errorHandling: an IOException ends the stream with no values and no error, while
 * a PermissionException reaches the subscriber.
 */
package com.soldeno.feedster.utils;

import com.soldeno.feedster.PermissionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class RxUtilsTest {

    @Test
    public void socialErrorEndsItsStreamEmpty() {
        Observable.<Integer>error(new IOException("timeout"))
                .compose(RxUtils.errorHandling(3))
                .test()
                .assertNoValues()
                .assertNoErrors()
                .assertComplete();
    }

    @Test
    public void errorTheUserMustResolveIsPassedOn() {
        // Unlike the IOException above, this error is not swallowed, even with the argument set to
        // 0.
        Observable.<Integer>error(new PermissionException())
                .compose(RxUtils.errorHandling(0))
                .test()
                .assertError(PermissionException.class);
    }
}
