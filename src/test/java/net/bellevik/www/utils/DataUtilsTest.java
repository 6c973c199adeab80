/*
 * Feeds response bodies to DataUtils.checkData and records which listener callbacks it makes, in
 * order. The expected lists show exactly one callback per body: success for code 0, fail with the
 * msg for other codes, a fixed failure message for text that is not JSON, and nul for empty or
 * null input.
 */
package net.bellevik.www.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    /**
     * Returns the calls in order, for example "[success:ok]" for {"code":0,"msg":"ok"}. A body
     * that set off two callbacks would list both.
     */
    private List<String> check(String body) {
        List<String> calls = new ArrayList<>();
        DataUtils.checkData(body, new DataUtils.CheckDataListener() {
            @Override
            public void nul() {
                calls.add("nul");
            }

            @Override
            public void fail(String message) {
                calls.add("fail:" + message);
            }

            @Override
            public void success(String data, String message) {
                calls.add("success:" + message);
            }
        });
        return calls;
    }

    @Test
    public void codesDecideTheOutcome() {
        assertEquals("[success:ok]", check("{\"code\":0,\"msg\":\"ok\"}").toString());
        // With code 0 and no msg, success receives the default message "获取成功".
        assertEquals("[success:获取成功]", check("{\"code\":0}").toString());
        assertEquals("[fail:bad code]", check("{\"code\":4001,\"msg\":\"bad code\"}").toString());
        assertEquals("[fail:other]", check("{\"code\":7,\"msg\":\"other\"}").toString());
        // Unparsable text goes to fail with "获取信息失败", not to nul.
        assertEquals("[fail:获取信息失败]", check("not json").toString());
        assertEquals("[nul]", check("").toString());
        assertEquals("[nul]", check(null).toString());
    }
}
