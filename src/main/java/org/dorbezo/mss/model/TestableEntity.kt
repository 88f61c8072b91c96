/*
 * Entity whose operation mode can be read and changed, and may be null.
 */
package org.dorbezo.mss.model

interface TestableEntity : Entity {
    var operationMode: Int?
}
