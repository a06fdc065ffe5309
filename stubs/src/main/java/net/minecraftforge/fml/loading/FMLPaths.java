// Stand-in for Forge: FMLPaths, the game directory; a setting that defaults to the working directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Paths.get("").toAbsolutePath();

    public Path get() {
        return path;
    }

    /** Points the game directory elsewhere (the start's --gameDir, or a test's folder). */
    public void set(Path path) {
        this.path = path.toAbsolutePath();
    }
}
