package com.renlarex.engine;

import com.renlarex.jdk.jni.JFilterEffectJNI;

/**
 * The type J filter effect.
 */
public class JFilterEffect extends JFilterEffectJNI{

    /**
     * The constant ID_NONE.
     */
    public static final int ID_NONE = 0;
}
