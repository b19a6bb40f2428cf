// Stand-in for the uni-app runtime's weex layer (not served by any registry): a JS callback handed to a module.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
