package store.items;

/** Set when the user confirms logout on the logout page; read by the screen that asked. */
public class WalletState {
    public static boolean isLogoutConfirmed = false;
}
