// Stand-in for Minecraft: LootParams, and the plain reading of a block's loot table (data/NS/loot_tables/blocks/ID.json).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootParams {
    private LootParams() {
    }

    /** Each pool's item entries, one of each: the drop-itself form the mod ships. A block without a table drops nothing. */
    public static List<ItemStack> dropsFromLootTable(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        List<ItemStack> drops = new ArrayList<>();
        if (id == null) {
            return drops;
        }
        String path = "data/" + id.getNamespace() + "/loot_tables/blocks/" + id.getPath() + ".json";
        try (InputStream input = LootParams.class.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                return drops;
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject item = entry.getAsJsonObject();
                    // Only minecraft:item entries count, one stack each, read from the class path;
                    // rolls, conditions, functions and other entry types that Minecraft applies
                    // are skipped.
                    if ("minecraft:item".equals(item.get("type").getAsString())) {
                        Item dropped = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(item.get("name").getAsString()));
                        if (dropped != null) {
                            drops.add(new ItemStack(dropped));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read " + path, exception);
        }
        return drops;
    }

    public static class Builder {
    }
}
