/*
 * Lists two authentication stages, SETUP and AUTH, with no attached data.
 */
package app.lock2;

public enum AuthStage {
    SETUP,
    AUTH,

}
