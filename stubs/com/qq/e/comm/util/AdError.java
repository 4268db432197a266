// Stand-in for the GDT ad SDK (com.qq.e): what onNoAD hands on when a load brought no ad.
package com.qq.e.comm.util;

public class AdError {
}
