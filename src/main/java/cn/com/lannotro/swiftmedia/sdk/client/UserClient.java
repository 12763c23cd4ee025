package cn.com.lannotro.swiftmedia.sdk.client;

import cn.com.lannotro.swiftmedia.sdk.model.Customer;
import cn.com.lannotro.swiftmedia.sdk.model.CustomerToken;

/**
 * User operation client class for some interactive operations between UI and ConvSwiftMedia server..<br>
 * These operations are support by ConvSwiftMedia servlet.
 */
public interface UserClient {
    /**
     * Login authentication
     * @param account The user account
     * @param password User password
     */
    CustomerToken login(String account, String password);

    /**
     * Logout the current user
     */
    void logout();
    
    /**
     * Modify the current user password
     * @param oldPassword Old password.
     * @param newPassword New password.
     */
    void changePassword(String oldPassword, String newPassword);

    /**
     * View the current user profile
     * @return User profile
     */
    Customer viewProfile();
    
    /**
     * Edit the current user profile
     * @param customer User profile
     */
    void editProfile(Customer customer);
}
