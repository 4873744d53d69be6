package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * Response of public/app_info; it is handed to the splash screen as it arrives.
 */
public class AppInfo implements Serializable {
}
