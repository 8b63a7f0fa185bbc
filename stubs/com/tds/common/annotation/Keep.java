// Stand-in for the host SDK's keep-from-shrinking marker.
package com.tds.common.annotation;

public @interface Keep {
}
