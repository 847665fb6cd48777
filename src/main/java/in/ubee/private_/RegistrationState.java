/*
 * States an ad's visualization registration moves through in AdRegistration.
 */
package in.ubee.private_;

public enum RegistrationState {
    REGISTERED,
    UNREGISTERED,
    REGISTERING,
    FAILURE
}
