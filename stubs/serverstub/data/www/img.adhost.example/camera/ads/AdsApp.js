{"splashAd": [{"id": 3, "adImage_android": "http://img.adhost.example/camera/ads/splash3.png", "showTimes": 3,
  "startTime": "2024-01-01 00:00:00", "endTime": "2035-12-31 23:59:59", "mt": "2024-01-01 00:00:00", "showDuration": 3, "showInterval": 0}],
 "guidance": [{"id": 2, "module": 1, "url": "http://promo.example/camera/spring.html",
  "logoNormal": "http://img.adhost.example/camera/ads/logo2_n.png", "logoPress": "http://img.adhost.example/camera/ads/logo2_p.png",
  "showTimes": 5, "startTime": "2024-01-01 00:00:00", "endTime": "2035-12-31 23:59:59", "mt": "2024-01-01 00:00:00"}]}
