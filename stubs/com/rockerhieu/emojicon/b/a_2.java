// Stand-in for the emojicon library's (com.rockerhieu.emojicon) obfuscated "emoji clicked" listener.
package com.rockerhieu.emojicon.b;

import com.rockerhieu.emojicon.emoji.Emojicon;

public interface a_2 {
    void a(Emojicon emojicon);
}
