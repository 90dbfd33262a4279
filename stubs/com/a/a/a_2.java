// Replacement for a letter-avatar library that no registry serves: the colour chooser. b is the
// shared instance; a(key) picks one colour of the palette from the key, the same for equal keys.
package com.a.a;

public class a_2 {
    public static final a_2 b = new a_2(new int[]{
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFF90A4AE});

    private final int[] colors;

    public a_2(int[] colors) {
        this.colors = colors;
    }

    public int a(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
