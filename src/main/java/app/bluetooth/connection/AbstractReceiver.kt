/*
 * Base type that declares Receiver support without adding any members.
 */
package app.bluetooth.connection

abstract class AbstractReceiver : Receiver
