package com.dravaria.link.document;

/**
 * File access for the office client, bound to the service that hosts it.
 */
final class ClientFileHelper {

    private final MOfficeClientService service;

    ClientFileHelper(MOfficeClientService service) {
        this.service = service;
    }
}
