package com.renlarex.engine;

/**
 * Filter val 설정 관리.
 *
 */
public interface FilterSetting {

    /**
     * Gets brightness.
     *
     * @return the brightness
     */
    public int getBrightness();

    /**
     * Gets brightness gamma.
     *
     * @return the brightness gamma
     */
    public int getBrightnessGamma();

    /**
     * Gets contrast.
     *
     * @return the contrast
     */
    public int getContrast();

    /**
     * Gets contrast 2.
     *
     * @return the contrast 2
     */
    public int getContrast2();

    /**
     * Gets saturation.
     *
     * @return the saturation
     */
    public int getSaturation();

    /**
     * Gets color 1.
     *
     * @return the color 1
     */
    public int getColor1();

    /**
     * Gets color 2.
     *
     * @return the color 2
     */
    public int getColor2();
}
