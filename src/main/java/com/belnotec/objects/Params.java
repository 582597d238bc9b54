package com.belnotec.objects;

/** Parameters of a web-service call; CallWebService holds one and nothing reads it yet. */
public class Params {
}
