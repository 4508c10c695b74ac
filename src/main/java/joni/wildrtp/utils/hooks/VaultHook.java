/*
 * Charges and refunds players through the Vault economy when hooks.vault.enabled is true and Vault
 * is loaded. charge and refund share the same guards and the same lazily looked-up economy
 * provider. When billing cannot happen, because it is off, the amount is non-positive or
 * non-finite, or no provider exists, charge returns a success with zero charged and refund does
 * nothing. Refund failures are logged at severe level.
 */
package joni.wildrtp.utils.hooks;

import java.util.logging.Logger;

import joni.wildrtp.utils.config.ConfigManager;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook {

    /**
     * Appears only in failed ChargeResults; a successful result carries null here.
     */
    public enum FailureReason {
        INSUFFICIENT_FUNDS, TRANSACTION_FAILED
    }

    public record PaymentSettings(double fixed_amount, double distance_amount, double distance_world_change) {
    }

    /**
     * chargedAmount is the amount the provider reported withdrawn on success, and 0.0 for a
     * skipped charge or a failure.
     */
    public record ChargeResult(boolean successful, double chargedAmount, FailureReason failureReason) {
        private static ChargeResult success(double chargedAmount) {
            return new ChargeResult(true, chargedAmount, null);
        }

        private static ChargeResult failure(FailureReason failureReason) {
            return new ChargeResult(false, 0.0D, failureReason);
        }
    }

    private final Logger logger;
    /**
     * Not final, because the constructor turns it off when billing is configured but Vault is
     * missing.
     */
    private boolean enabled;
    /**
     * Provider cached by getEconomy; it is null until the first lookup or when no provider is
     * registered.
     */
    private Economy economy;

    public VaultHook(Logger logger, ConfigManager configManager) {
        this.logger = logger;
        // The config flag is read before the plugin check, unlike the region hooks, so the
        // missing-Vault warning appears only when billing was requested.
        this.enabled = configManager.getConfigDocument().getBoolean("hooks.vault.enabled");
        if (!enabled) {
            return;
        }
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            logger.info("Vault hook enabled.");
            return;
        }
        logger.warning("Vault billing is enabled, but Vault is not installed.");
        enabled = false;
    }

    public ChargeResult charge(Player player, double amount) {
        // Example: a charge of 0.0 or -5.0 returns success with 0.0 charged and never touches the
        // economy.
        if (!enabled || amount <= 0.0D) {
            return ChargeResult.success(0.0D);
        }
        // NaN and positive infinity get past the amount <= 0 test, because NaN compares false and
        // infinity is above zero, so they are caught here and also treated as free.
        if (!Double.isFinite(amount)) {
            logger.warning("Refusing to charge the invalid amount " + amount + ".");
            return ChargeResult.success(0.0D);
        }

        Economy provider = getEconomy();
        if (provider == null) {
            logger.warning("Could not charge " + amount + ": Vault economy provider is unavailable.");
            return ChargeResult.success(0.0D);
        }
        // Checking the balance first lets a short balance be reported as INSUFFICIENT_FUNDS
        // instead of a generic transaction failure.
        if (!provider.has(player, amount)) {
            return ChargeResult.failure(FailureReason.INSUFFICIENT_FUNDS);
        }

        EconomyResponse response = provider.withdrawPlayer(player, amount);
        if (response == null || !response.transactionSuccess()) {
            if (response != null && response.errorMessage != null && !response.errorMessage.isBlank()) {
                logger.warning("Vault payment failed: " + response.errorMessage);
            }
            return ChargeResult.failure(FailureReason.TRANSACTION_FAILED);
        }

        // Returns the amount in the provider's response, not the requested amount.
        return ChargeResult.success(response.amount);
    }

    public void refund(Player player, double amount) {
        if (!enabled || amount <= 0.0D) {
            return;
        }
        if (!Double.isFinite(amount)) {
            logger.warning("Refusing to refund the invalid amount " + amount + ".");
            return;
        }

        Economy provider = getEconomy();
        if (provider == null) {
            logger.severe("Could not refund " + amount + ": Vault economy provider is unavailable.");
            return;
        }

        EconomyResponse response = provider.depositPlayer(player, amount);
        if (response == null || !response.transactionSuccess()) {
            // reason can still be null when the response carries no error message, and that null
            // is printed as it is.
            String reason = response == null ? "no response" : response.errorMessage;
            logger.severe("Could not refund " + amount + " after a failed teleport: " + reason);
        }
    }

    private Economy getEconomy() {
        if (!enabled) {
            return null;
        }
        // The cached provider is reused only while it reports enabled; otherwise the services
        // manager is asked again, so a provider registered later is picked up on a later call.
        if (economy != null && economy.isEnabled()) {
            return economy;
        }

        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        economy = registration == null ? null : registration.getProvider();
        return economy != null && economy.isEnabled() ? economy : null;
    }
}
