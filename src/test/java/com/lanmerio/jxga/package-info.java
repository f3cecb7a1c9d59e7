/** Real pixels, so pictures decode (the scanner) and screens can be drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.lanmerio.jxga;

import org.robolectric.annotation.GraphicsMode;
