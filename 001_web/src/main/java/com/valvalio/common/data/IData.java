/*
 * A string-keyed map of values that the data classes build on.
 */
package com.valvalio.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {
}
