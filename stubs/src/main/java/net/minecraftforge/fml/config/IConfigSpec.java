// Stand-in for Forge: IConfigSpec, a config's layout.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
