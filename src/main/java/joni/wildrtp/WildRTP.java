package joni.wildrtp;

import joni.wildrtp.cache.LocationCacheService;
import joni.wildrtp.cmd.WildCommand;
import joni.wildrtp.performance.PerformanceMetrics;
import joni.wildrtp.scheduler.TaskScheduler;
import joni.wildrtp.services.CooldownManager;
import joni.wildrtp.services.FeedbackService;
import joni.wildrtp.services.MoveTimerManager;
import joni.wildrtp.services.TeleportService;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.hooks.HookManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server starts. It builds every service once and joins them; the services reach
 * each other through getInstance() where they are not handed on.
 */
public class WildRTP extends JavaPlugin {
    private static WildRTP instance;

    private ConfigManager configManager;
    private TaskScheduler scheduler;
    private HookManager hookManager;
    private MoveTimerManager moveTimerManager;
    private LocationCacheService locationCacheService;
    private TeleportService teleportService;

    public static WildRTP getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        configManager = new ConfigManager(this);
        scheduler = new TaskScheduler(this);
        PerformanceMetrics performanceMetrics = new PerformanceMetrics(configManager);
        CooldownManager cooldownManager = new CooldownManager();
        FeedbackService feedbackService = new FeedbackService(this, configManager);
        moveTimerManager = new MoveTimerManager(configManager, feedbackService);
        hookManager = new HookManager(getLogger(), configManager, moveTimerManager, cooldownManager);
        locationCacheService = new LocationCacheService(this, scheduler, performanceMetrics);
        teleportService = new TeleportService(this, configManager, cooldownManager, feedbackService,
                moveTimerManager, hookManager.getVaultHook(), locationCacheService, performanceMetrics);
        // The command loads the destinations, and loads them again on /wild reload.
        getCommand("wild").setExecutor(new WildCommand(this, locationCacheService, performanceMetrics));
    }

    @Override
    public void onDisable() {
        // Refunds go out before the timers stop, and cached chunks are let go last.
        if (teleportService != null) teleportService.shutdown();
        if (moveTimerManager != null) moveTimerManager.shutdown();
        if (locationCacheService != null) locationCacheService.shutdown();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public TaskScheduler getScheduler() {
        return scheduler;
    }

    public HookManager getHookManager() {
        return hookManager;
    }

    public TeleportService getTeleportService() {
        return teleportService;
    }
}
