package cn.jalranix.sdk.util;

import b.bp;

import c.ay;
import c.k;

final class MyPathCallback implements k<bp> {

    @Override
    public void onResponse(c.h<bp> call, ay<bp> response) {
    }

    @Override
    public void onFailure(c.h<bp> call, Throwable t) {
    }
}
