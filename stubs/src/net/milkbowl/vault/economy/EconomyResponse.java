// Stand-in for Vault's EconomyResponse.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    /**
     * Lacks Vault's NOT_IMPLEMENTED type.
     */
    public enum ResponseType {
        SUCCESS, FAILURE
    }

    public final double amount;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
