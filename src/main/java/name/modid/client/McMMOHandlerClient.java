/*
 * Client entry point: on client initialization it calls register on the XP debug HUD, the repair
 * XP estimator, the dog status renderer, the rate inspector and the update checker, in that order.
 */
package name.modid.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class McMMOHandlerClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		McMMOXpDebugHud.register();
		McMMORepairXpEstimator.register();
		McMMODogStatusRenderer.register();
		McMMORateInspect.register();
		ModrinthUpdateChecker.register();
	}
}
