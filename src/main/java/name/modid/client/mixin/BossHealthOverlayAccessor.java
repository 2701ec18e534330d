package name.modid.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the boss bar HUD's bars, keyed by boss bar id, so the XP bars can show mcMMO's own
 * progress. Mixin adds this interface to the boss bar HUD when the game loads.
 */
@Mixin(class_337.class)
public interface BossHealthOverlayAccessor {
    @Accessor("field_2060")
    Map<UUID, class_345> mcmmoHandler$getEvents();
}
