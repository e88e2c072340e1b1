// Stand-in for Vault's economy service: balances kept in memory, set from the stand-in server's console.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.bukkit.OfflinePlayer;

public final class Economy {
    public final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public String format(double amount) {
        return String.format(Locale.GERMANY, "%,.2f €", amount);
    }
}
