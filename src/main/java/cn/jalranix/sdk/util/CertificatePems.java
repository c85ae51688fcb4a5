/*
 * Holds one PEM-encoded certificate text, picked from two embedded certificates by the SDK's
 * source setting. Being an interface constant, it can be read as CertificatePems.certificatePem or
 * inherited by implementing the interface.
 */
package cn.jalranix.sdk.util;

import cn.jalranix.sdk.android.TtgSDK;

/**
 * Declares no methods and only holds the constant below, whose field is implicitly public, static
 * and final.
 */
public interface CertificatePems {

	/**
	 * The choice is made once, when the interface is first initialized, since the value is not a
	 * compile-time constant; changing TtgSDK.sSource later does not switch certificates. sSource
	 * must be non-null by then, or the equals call throws NullPointerException and initialization
	 * fails. Exactly "WNL", case-sensitive, selects the first certificate and any other value
	 * selects the second. Each string ends every line, the BEGIN header included, with a newline,
	 * and stops right after the END footer with no trailing newline.
	 */
	String certificatePem =
		TtgSDK.sSource.equals("WNL")
		? "-----BEGIN CERTIFICATE-----\n" +
	        "MIID8jCCAtoCCQC9BubNEpUoPzANBgkqhkiG9w0BAQsFADCBujELMAkGA1UEBhMC\n" +
	        "Q04xETAPBgNVBAgMCFpoZWppYW5nMREwDwYDVQQHDAhIYW5nemhvdTEwMC4GA1UE\n" +
	        "Cgwn5p2t5bee5LuW5aW56LSt5L+h5oGv5oqA5pyv5pyJ6ZmQ5YWs5Y+4MQswCQYD\n" +
	        "VQQLDAJJVDEgMB4GA1UEAwwXYXBpLnR0angudGF0YWdvdS5jb20uY24xJDAiBgkq\n" +
	        "hkiG9w0BCQEWFWxpdXdlaXBpbmdAdGF0YWdvdS5jYzAeFw0xNjEwMjAwNzQ3MzBa\n" +
	        "Fw0yNjEwMTgwNzQ3MzBaMIG6MQswCQYDVQQGEwJDTjERMA8GA1UECAwIWmhlamlh\n" +
	        "bmcxETAPBgNVBAcMCEhhbmd6aG91MTAwLgYDVQQKDCfmna3lt57ku5blpbnotK3k\n" +
	        "v6Hmga/mioDmnK/mnInpmZDlhazlj7gxCzAJBgNVBAsMAklUMSAwHgYDVQQDDBdh\n" +
	        "cGkudHRqeC50YXRhZ291LmNvbS5jbjEkMCIGCSqGSIb3DQEJARYVbGl1d2VpcGlu\n" +
	        "Z0B0YXRhZ291LmNjMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv0LL\n" +
	        "XOaemADuCM3ty4SeWHWukSSctMiH6P9SyiS65atmUPCuG4wWiRJXTtdXgfrW+ky5\n" +
	        "Aiy3lMnAU9fKEWqzUpNnu5fr4revX8ks7sR/8z/LDZjBGEFc/Auw8FjtCO6Aixr9\n" +
	        "HzHCDnRcRYOAc8iEqerymO68Ke6wL6wk5Kd0TzdTwPQ//ZWvVZpeFhBVC3QoWxd9\n" +
	        "0OBzC5nff/gcdQrbJtCpyLlaDd4hohQqBryyOgLfb19D3Z+dQomzhwuNcpQiFBex\n" +
	        "2qSPuWqwlEWqd6XgQQ7LOnI/XWPtgFfM6qnsNVnMGaNVqWFYDkFa/Nh3xdBVewCn\n" +
	        "voZJzsQXQwJsvTi4fwIDAQABMA0GCSqGSIb3DQEBCwUAA4IBAQA8m57uw6D17Kgz\n" +
	        "wAi2C+UDrRqA6PlHS2wf9qoLEZxQdNd1rqW2iIKZNFBlGfrracU3/vn6WNBKe4b1\n" +
	        "gFWwW9JbmA1SZwwvtOCflx3D6CHFarGakoVjxlcKlOaPzKYs5CPL0lzaBPC/lR3u\n" +
	        "73RhDMm3V5b3cxGRwFdkmRyV2VkZNC/byc8ewW/c9FRYMKsnZuEp75PDKFvQDwkI\n" +
	        "/80g/bR8gMPmXlzrdXAUmTLBgtmyEMSUX6TcfB13gplICA9C/ND3+0EpKHv9V3E4\n" +
	        "tEOhk99ObzBXtr1g7WnVkCwCoWxASnIV8GAsrqPNEWBBxtIOU6H6Kz5/4srwBRf/\n" +
	        "gn+6HT/1\n" +
	        "-----END CERTIFICATE-----"
		: "-----BEGIN CERTIFICATE-----\n" +
	     "MIIEAjCCAuoCCQD6KQ+/yWbTwzANBgkqhkiG9w0BAQsFADCBwjELMAkGA1UEBhMC\n" +
	     "Q04xETAPBgNVBAgMCFpoZWppYW5nMREwDwYDVQQHDAhIYW5nemhvdTE8MDoGA1UE\n" +
	     "CgwzSGFuZ3pob3UgVGF0YWdvdSBJbmZvcm1hdGlvbiBUZWNobm9sb2dpZXMgQ28u\n" +
	     "LCBMdGQuMQswCQYDVQQLDAJJVDEcMBoGA1UEAwwTYXBpLnR0angudGF0YWdvdS5j\n" +
	     "YzEkMCIGCSqGSIb3DQEJARYVbGl1d2VpcGluZ0B0YXRhZ291LmNjMB4XDTE2MDkw\n" +
	     "MzA4MDUyM1oXDTI2MDkwMTA4MDUyM1owgcIxCzAJBgNVBAYTAkNOMREwDwYDVQQI\n" +
	     "DAhaaGVqaWFuZzERMA8GA1UEBwwISGFuZ3pob3UxPDA6BgNVBAoMM0hhbmd6aG91\n" +
	     "IFRhdGFnb3UgSW5mb3JtYXRpb24gVGVjaG5vbG9naWVzIENvLiwgTHRkLjELMAkG\n" +
	     "A1UECwwCSVQxHDAaBgNVBAMME2FwaS50dGp4LnRhdGFnb3UuY2MxJDAiBgkqhkiG\n" +
	     "9w0BCQEWFWxpdXdlaXBpbmdAdGF0YWdvdS5jYzCCASIwDQYJKoZIhvcNAQEBBQAD\n" +
	     "ggEPADCCAQoCggEBAMiyglfv2IsKU9jOxkIfi3Wu6AuxkvzOtFckRkFJU0/jhG5X\n" +
	     "hC0x942uzJtgHm/u9IW9K5etOEM7rxM/uuej9nc8aFaErQS9fUp9FEn4i1ps31s4\n" +
	     "rR25w7jLwVAcYDQ6ufnB+P882HMa9hL5br0N/WU9pwED0cxcL6aF8JSv/+cM0nk2\n" +
	     "D3gBaAXCEWp9Grk4x4QvKcTl5zfgWQD5k0VsTmPzxD5BblQgCgr3ser//vEW1kjS\n" +
	     "v9QONnSDpfR8czAwbEo9BVJV9Fd7cw/fj2tHXuQQ3zUjMxqWPhDFv2VX0DabkCsQ\n" +
	     "5hJ30HaQzdjne2XK7kAozXIkzXNdoAE4ocZ3gXMCAwEAATANBgkqhkiG9w0BAQsF\n" +
	     "AAOCAQEAQyN82+P4XbOMhIlb5pEStJlFd7ncev71uyon5KXHpJoJmAG92ivNFAS6\n" +
	     "tcWzjcuFtdx9Q77hpkeac+RSap/peu5RlWDybT/Uad4b2sbVwMczky3oYldmT8d4\n" +
	     "ttlzDjoSCpQq/YYrycRpNVjIBpCcSpggd6QCTZGnS0BYfxGJJkHRb8Emm53ayWyE\n" +
	     "Q8o7hlrAbXQPCTEBNWizKkx8q/AJqxtOeWSxKYFPBTwlmIK0BtmzkCu1td25gdAW\n" +
	     "8InO0X+KjSaesLPa/Ldta2NKRbHh0r/Kx18n5gX0fYZXnFPBUXBd03TTC2roxXQv\n" +
	     "ZYiqUo/i6Tr0a3hxRS0ybtxDZuIspA==\n" +
    	 "-----END CERTIFICATE-----"; 

}
