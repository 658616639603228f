/*
 * Abstract base in the flow package that adds nothing to BaseValue.
 */
package flow;

import base.BaseValue;

abstract class AbstractValue extends BaseValue {
}
