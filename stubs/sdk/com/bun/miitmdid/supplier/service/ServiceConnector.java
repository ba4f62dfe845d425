// Stand-in for the MSA id SDK's ServiceConnector, named by DeviceIdClient (empty: nothing uses it).
package com.bun.miitmdid.supplier.service;

public class ServiceConnector {
}
