// Stands in for the load failure reason that the code names com.b.a.b.a.b
// (com.nostra13.universalimageloader.core.assist.FailReason); carries UIL's reason on.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {
    public b(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
