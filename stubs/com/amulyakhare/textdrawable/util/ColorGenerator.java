// Replacement for a letter-avatar library that no registry serves: the colour chooser. MATERIAL is
// the shared instance; getColor(key) picks one colour of the palette from the key, the same for
// equal keys.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFF90A4AE});

    private final int[] colors;

    public ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
