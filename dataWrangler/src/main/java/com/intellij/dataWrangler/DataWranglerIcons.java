/*
 * Exposes one icon, loaded once when the class initializes, through the platform icon manager.
 */
package com.intellij.dataWrangler;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DataWranglerIcons {
    @NotNull
    public static final Icon DataWrangler = load("icons/dataWrangler.svg", 706466497, 2);

    @NotNull
    private static Icon load(@NotNull String path, int cacheKey, int flags) {
        // This class's own loader resolves the path among this module's resources.
        return IconManager.getInstance().loadRasterizedIcon(path, DataWranglerIcons.class.getClassLoader(), cacheKey, flags);
    }
}
